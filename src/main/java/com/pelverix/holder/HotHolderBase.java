/*
 * Keeps the bound data, an optional HotModel and a stale flag for the hot-list holders. Subclasses
 * supply initViews, bindContent and bindImages from BindableHolder.
 */
package com.pelverix.holder;

import com.pelverix.model.HotModel;

import java.io.Serializable;

/**
 * holder基类
 */
public abstract class HotHolderBase<T> implements BindableHolder<T>,Serializable {

    private T data;
	/**
	 * Set by markStale; nothing in this class clears it.
	 */
	boolean stale=false;

    private static final long serialVersionUID = 1L;

    protected HotModel hotModel;

	@Override
	public void setData(T t) {
		this.data = t;
	}
    
    public T getData() {
		return data;
	}

    public static long getVersion(){
    	return 1;
    }
    
    public void setHotModel(HotModel hotModel){
    	this.hotModel=hotModel;
    }

	/**
	 * 标记为旧数据
	 */
	@Override
	public void markStale(){
		this.stale=true;
	}

	/**
	 * data是否改变
	 */
	@Override
	public boolean isDataChanged(T obj) {
		// Compares references, so an equal but distinct object counts as changed, while null
		// against null counts as unchanged.
		return this.data!=obj;
	}
}
