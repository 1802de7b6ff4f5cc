/*
 * Plain tag record with an id, a name and a selection flag; toString prints all three.
 */
package com.tormeren.data.bean;

public class TagBean {

    public int id;
    public String name;
    public boolean selected;

    @Override
    public String toString() {
        return "TagBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", selected=" + selected +
                '}';
    }
}
