/*
 * Holds a text and its colour int; HybjActivity's addColumn applies both to a TextView.
 */
package com.sellalia.common.bean;

/**
 * 带颜色的文本
 */
public class ColorText {
	public String text;
	public int color;

	public ColorText(String text, int color) {
		this.text = text;
		this.color = color;
	}
}
