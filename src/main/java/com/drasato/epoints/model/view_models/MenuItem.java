/*
 * Describes one side-menu row, fixed once through the constructor, plus one writable fragment
 * slot. The menu reads the title, icons, target class, arguments and badge back through the
 * getters.
 */
package com.drasato.epoints.model.view_models;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One row of the side menu. _class is the fragment to open, or the activity or marker class the
 * menu handles itself. The title resource doubles as the row's view id.
 */
public class MenuItem {
	private int _id;
	private int _titleRes;
	private int _imageRes;
	private int _imageResSelected;
	private Class<?> _class;
	private Bundle _args;
	/**
	 * Fixed at construction; there is no setter to change the count.
	 */
	private int _badge;
	/**
	 * Written through set_fragment only; there is no getter.
	 */
	private Fragment _fragment;

	public MenuItem(int titleRes, int imageRes, int imageResSelected, Class<?> cls, Bundle args, int badge) {
		// Two rows with the same title resource would therefore share an id.
		_id = titleRes;
		_titleRes = titleRes;
		_imageRes = imageRes;
		_imageResSelected = imageResSelected;
		_class = cls;
		_args = args;
		_badge = badge;
	}

	public int get_id() {
		return _id;
	}

	public int get_titleRes() {
		return _titleRes;
	}

	public int get_imageRes() {
		return _imageRes;
	}

	public int get_imageResSelected() {
		return _imageResSelected;
	}

	public Class<?> get_class() {
		return _class;
	}

	public Bundle get_args() {
		return _args;
	}

	public int get_badge() {
		return _badge;
	}

	public void set_fragment(Fragment fragment) {
		_fragment = fragment;
	}
}
