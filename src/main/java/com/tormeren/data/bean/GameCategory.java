/*
 * Holds a category's numeric id and name, and toString prints both.
 */
package com.tormeren.data.bean;

public class GameCategory {
    public int id;
    public String name;

    @Override
    public String toString() {
        return "GameCategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
