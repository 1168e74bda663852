package com.pelverix.holder;

/**
 * 书籍列表item，checkbox（当前仅支持其状态）所对应的状态数据
 * 
 */
public class CheckState {

	/**
	 * checkbox是否可选择状态
	 */
	private boolean selectable;

	/**
	 * checkbox选中状态
	 */
	private boolean checked;

	/**
	 * 获取checkbox是否可选择状态
	 * 
	 * @return
	 */
	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * 设置checkbox是否可选择状态，当isSelectable=true时，CheckBox可以点击和选中
	 * 
	 * @param selectable
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * 获取checkbox是否选中状态
	 * 
	 * @return
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置checkbox是否选中状态
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 构造函数
	 * 
	 * @param selectale
	 * @param checked
	 */
	public CheckState(boolean selectale, boolean checked) {
		// Selection state for a book list row's checkbox. The checked value is kept even when
		// selectale is false, and BookListHolder2 shows the box only while selectable is true.
		this.selectable = selectale;
		this.checked = checked;
	}

	/**
	 * 构造函数
	 */
	public CheckState() {
		super();
	}

}
