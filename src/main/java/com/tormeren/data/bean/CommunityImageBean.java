package com.tormeren.data.bean;

/**
 * A picture of a new post: its local path, then the uploaded url and size.
 */
public class CommunityImageBean {
    /**
     * Set before the upload; url, width and height stay null until the upload answer fills them.
     */
    private String resultPath;
    private String url;
    /**
     * Width and height are strings here, though the upload answer gives them as ints.
     */
    private String width;
    private String height;

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
