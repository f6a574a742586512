package com.dorrorel.kc.bean;

/**
 * One entry of the post detail view-type dropdown: the name shown and the type id sent to the
 * server and the page.
 */
public class PostDetailInfoType {
    private int typeId; // 类型id
    private String typeName; // 类型名称

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
