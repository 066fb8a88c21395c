package com.lannedor.core;

/** The screen's context object; the desk creates one and keeps it. */
public class Context {
}
