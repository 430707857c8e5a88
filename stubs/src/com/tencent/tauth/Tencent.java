package com.tencent.tauth;

/** Stand-in for the QQ SDK, which no registry serves. */
public class Tencent {
}
