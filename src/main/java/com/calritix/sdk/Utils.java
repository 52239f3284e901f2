/*
 * Debug printing to standard output; printObj splits long strings into 1000-character lines, and
 * pringMap prints each key, then its value.
 */
package com.calritix.sdk;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Utils {
	public static void printInt(int i){
		System.out.println("int value = " + i);
	}
	public static void printObj(Object obj){
		final int count = 1000;
		String str = obj.toString();
		// A 2500-character string prints [0,1000), [1000,2000), then [2000,2500); an exact 2000
		// ends with an empty line.
		if(str.length() > count){
			int len = str.length()/count;
			for(int i = 0; i < len; i++){
				printObj(str.substring(i*count, i*count + count));
			}
			printObj(str.substring(str.length()/count*count, str.length()));
		}else{
			System.out.println(obj);
		}
		
	}
	public static void pringMap(Map map){
		Set set = map.keySet();
		for(Iterator iterator=set.iterator(); iterator.hasNext(); ) { 
			Object key  = iterator.next();
			printObj(key);
			printObj(map.get(key));
		}
	}
}
