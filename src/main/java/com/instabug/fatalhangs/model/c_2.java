package com.instabug.fatalhangs.model;

public record c_2(long time, String stackTrace) {
}
