/*
 * Holds one ad entry that is stored through ObjectBox and compared by its content. isValid reports
 * whether the entry has both an image and a link. equals and hashCode use updatetime, option,
 * image and link but leave out the store key id, so two saved rows with the same content count as
 * equal.
 */
package com.tormeren.data.bean;

import com.google.common.base.Strings;

import io.objectbox.annotation.Entity;

import java.io.Serializable;
import java.util.Objects;

@Entity
public class AdBean implements Serializable {
    /**
     * Store key, which AdBeanCursor.put writes back after each save.
     */
    public long id;
    public String updatetime;
    public String option;
    public String image;
    public String link;

    /**
     * Both must be non-null and non-empty, so an empty link alone makes the entry invalid.
     */
    public boolean isValid() {
        return !Strings.isNullOrEmpty(image) && !Strings.isNullOrEmpty(link);
    }

    @Override
    public String toString() {
        return "AdBean{" +
                "updatetime='" + updatetime + '\'' +
                ", option='" + option + '\'' +
                ", image='" + image + '\'' +
                ", link='" + link + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdBean adBean = (AdBean) o;
        return Objects.equals(updatetime, adBean.updatetime) &&
                Objects.equals(option, adBean.option) &&
                Objects.equals(image, adBean.image) &&
                Objects.equals(link, adBean.link);
    }

    @Override
    public int hashCode() {

        return Objects.hash(updatetime, option, image, link);
    }
}
