/*
 * An empty interface; ConfigLoader stores one but calls nothing on it.
 */
package com.velrono.sdk;

public interface TaskListener{
}
