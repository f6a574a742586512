package com.dorrorel.kc.bean;

import com.dorrorel.kc.bean.basic.SimpleSubstance;

/**
 * One post draft, a row of the post_draft table. The id is the club (forum) id, so each club keeps
 * at most one draft. The content is the raw text with local smiley texts.
 */
public class DraftSubstance extends SimpleSubstance {
    private String title; // 标题
    private String content; // 内容
    private String imagePath; // 图片路径

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
