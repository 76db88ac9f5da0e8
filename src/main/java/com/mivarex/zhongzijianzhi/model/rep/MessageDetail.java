/*
 * Serializable message header with an id, a title and an author.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class MessageDetail implements Serializable{
    public long id;
    public String title;
    public String author;
}
