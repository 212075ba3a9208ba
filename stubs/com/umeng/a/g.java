/*
 * Stand-in for the umeng analytics internal com.umeng.a.g (the real library cannot be had). Written
 * from its caller com.umeng.a.a, which only sets a (to 30000); nothing here reads it.
 */
package com.umeng.a;

public final class g {
	public static long a;
}
