/*
 * One hang: its wall-clock time in milliseconds and the main thread's stack text.
 */
package com.instabug.fatalhangs.model;

public record FatalHang(long time, String stackTrace) {
}
