/*
 * Generic response envelope; Gson fills data with the type that the Api method declares.
 */
package com.bralerix.plugin.sms.kika.model;

/**
 * The server's answer: {"data": ...}.
 */
public class ResultData<T> {
    public T data;
}
