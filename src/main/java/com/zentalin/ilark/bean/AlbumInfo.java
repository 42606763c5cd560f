/*
 * Serializable holder for one album's listing data: id, title, item count, selected count,
 * thumbnail path and a search parameter. searchParamType tells how that search parameter is read.
 * There are only getters and setters, and no values are checked.
 */
package com.zentalin.ilark.bean;

import java.io.Serializable;

public class AlbumInfo implements Serializable{
	/**
	 * Says whether seachParam is a file path or a database name.
	 */
	public enum SearchParamType{ PATH, DB_NAME }

	/**
	 * A new object returns an empty string from getId. Title, thumbnail path and search parameter
	 * stay null until they are set.
	 */
	private String id = "";
	private String title;
	private int count;
	private int selectCnt=0;
	private String tumbNailPath;
	private String seachParam;
	/**
	 * PATH is used whenever the type is never set.
	 */
	private SearchParamType searchParamType = SearchParamType.PATH;

	public int getCount() {
		return count;
	}

	public String getId() {
		return id;
	}

	public String getSeachParam() {
		return seachParam;
	}

	public SearchParamType getSearchParamType() {
		return searchParamType;
	}

	public int getSelectCnt() {
		return selectCnt;
	}

	public String getTitle() {
		return title;
	}

	public String getTumbNailPath() {
		return tumbNailPath;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSeachParam(String seachParam) {
		this.seachParam = seachParam;
	}

	public void setSearchParamType(SearchParamType searchParamType) {
		this.searchParamType = searchParamType;
	}

	public void setSelectCnt(int selectCnt) {
		this.selectCnt = selectCnt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTumbNailPath(String tumbNailPath) {
		this.tumbNailPath = tumbNailPath;
	}

	
	
}
