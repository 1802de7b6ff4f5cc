/*
 * Holds strategy data mapped from JSON by Gson. It has a title, a date, two show values, an
 * optional "more" link and a list of categories, and each category has a title, an image and a
 * button. The nested classes each define value equality through Guava Objects, so two beans
 * compare equal when their fields match all the way down. The category lists are compared element
 * by element with CategoryBean.equals.
 */
package com.tormeren.data.bean;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 手游攻略数据
 */
public class GameStrategyBean {

    /**
     * The JSON key matches the field name.
     */
    @SerializedName("more")
    public MoreBean more;
    public String title;
    public int date;
    public int show;
    public int show_iOS;
    public List<CategoryBean> category;

    /**
     * Compares the three ints directly and the object fields with null-tolerant Objects.equal,
     * which delegates to MoreBean and list equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GameStrategyBean that = (GameStrategyBean) o;
        return date == that.date &&
                show == that.show &&
                show_iOS == that.show_iOS &&
                Objects.equal(more, that.more) &&
                Objects.equal(title, that.title) &&
                Objects.equal(category, that.category);
    }

    @Override
    public int hashCode() {
        // Covers the same six fields as equals, so equal beans produce equal hashes; argument
        // order differs from equals but does not need to match.
        return Objects.hashCode(more, date, show, show_iOS, title, category);
    }

    @Override
    public String toString() {
        return "GameStrategyBean{" +
                "more=" + more +
                ", date=" + date +
                ", show=" + show +
                ", show_iOS=" + show_iOS +
                ", title='" + title + '\'' +
                ", category=" + category +
                '}';
    }

    /**
     * Link with url and text; both fields take part in equals and hashCode.
     */
    public static class MoreBean {
        public String url;
        public String text;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MoreBean moreBean = (MoreBean) o;
            return Objects.equal(url, moreBean.url) &&
                    Objects.equal(text, moreBean.text);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(url, text);
        }

        @Override
        public String toString() {
            return "MoreBean{" +
                    "url='" + url + '\'' +
                    ", text='" + text + '\'' +
                    '}';
        }
    }

    /**
     * Equality and hashing cover title, image and btn only, so two categories that differ only in
     * selected compare equal and hash alike.
     */
    public static class CategoryBean {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CategoryBean that = (CategoryBean) o;
            return Objects.equal(title, that.title) &&
                    Objects.equal(image, that.image) &&
                    Objects.equal(btn, that.btn);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(title, image, btn);
        }

        public String title;
        public String image;
        public BtnBean btn;
        /**
         * Left out of equals, hashCode and toString.
         */
        public boolean selected;

        @Override
        public String toString() {
            return "CategoryBean{" +
                    "title='" + title + '\'' +
                    ", image='" + image + '\'' +
                    ", btn=" + btn +
                    '}';
        }

        /**
         * Button compared on all four fields, with type as a primitive int.
         */
        public static class BtnBean {
            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                BtnBean btnBean = (BtnBean) o;
                return type == btnBean.type &&
                        Objects.equal(value, btnBean.value) &&
                        Objects.equal(text, btnBean.text) &&
                        Objects.equal(field, btnBean.field);
            }

            @Override
            public int hashCode() {
                // The int type is boxed into the varargs array before hashing.
                return Objects.hashCode(type, value, text, field);
            }

            public int type;
            public String value;
            public String text;
            public String field;

            @Override
            public String toString() {
                return "BtnBean{" +
                        "type=" + type +
                        ", value='" + value + '\'' +
                        ", text='" + text + '\'' +
                        ", field='" + field + '\'' +
                        '}';
            }
        }
    }
}
