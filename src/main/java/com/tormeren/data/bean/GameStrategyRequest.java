/*
 * Holds a single package name in a field named pkgname.
 */
package com.tormeren.data.bean;

public class GameStrategyRequest {
    public String pkgname;
}
