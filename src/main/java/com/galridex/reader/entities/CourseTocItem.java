/*
 * Plain record of one contents entry, filled and read through setters and getters without any
 * checks.
 */
package com.galridex.reader.entities;

import java.io.Serializable;

/**
 * One item of a course's contents, handed between screens.
 */
public class CourseTocItem implements Serializable {

    /**
     * Because the class is Serializable, any field added here must be serializable too, or writing
     * an instance into an Intent or Bundle fails.
     */
    private String id;
    private String title;
    private String type;
    /**
     * A primitive boolean, so an item whose state was never set reads as not completed.
     */
    private boolean completed;
    /**
     * postInstruction, postId and commentId start null and stay null unless their setters run.
     */
    private String postInstruction;
    private String postId;
    private String commentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getPostInstruction() {
        return postInstruction;
    }

    public void setPostInstruction(String postInstruction) {
        this.postInstruction = postInstruction;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
}
