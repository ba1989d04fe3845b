/*
 * A serializable holder with two public string fields, word and count. toString prints both, for
 * example HotKey [word=abc, count=3].
 */
package com.rd.model;

import java.io.Serializable;

public class HotKey implements Serializable{
	public String word; // 搜索热词 
    public String count; // 次数
 
    
    @Override
	public String toString() {
		return "HotKey [word=" + word + ", count=" + count + "]";
	}
    
}
