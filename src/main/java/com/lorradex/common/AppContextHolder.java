package com.lorradex.common;
// TEMP SHIM (helper ads work copy only)
public class AppContextHolder { public static void init(android.content.Context c) {} }
