/*
 * Carries a title, colours, an image, a nested Action, a MarkLabel list and a subtitle as a JCE
 * record. writeTo emits the title under tag 0 unconditionally and each other field only when it is
 * non-null. readFrom reads the same tags with only the title required, so a field left null on
 * send simply arrives as absent.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class ActionBarInfo extends JceStruct {
	public String title = "";
	public String bgColor = "";
	public Action action = null;
	public String imgUrl = "";
	public String textColor = "";
	public ArrayList<MarkLabel> markLabelList = null;
	public String subTitle = "";

	public ActionBarInfo() {
	}

	public ActionBarInfo(String title, String bgColor, Action action,
			String imgUrl, String textColor,
			ArrayList<MarkLabel> markLabelList, String subTitle) {
		this.title = title;
		this.bgColor = bgColor;
		this.action = action;
		this.imgUrl = imgUrl;
		this.textColor = textColor;
		this.markLabelList = markLabelList;
		this.subTitle = subTitle;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.title, 0);
		if (this.bgColor != null) {
			_os.write(this.bgColor, 1);
		}
		if (this.action != null) {
			_os.write(this.action, 2);
		}
		if (this.imgUrl != null) {
			_os.write(this.imgUrl, 3);
		}
		if (this.textColor != null) {
			_os.write(this.textColor, 4);
		}
		if (this.markLabelList != null) {
			_os.write(this.markLabelList, 5);
		}
		if (this.subTitle != null) {
			_os.write(this.subTitle, 6);
		}
	}

	/**
	 * Static sample shared by all instances and passed to the decoder for tag 5; its one MarkLabel
	 * element gives the decoder the list's element type.
	 */
	static ArrayList<MarkLabel> cache_markLabelList = new ArrayList<MarkLabel>();

	static {
		cache_markLabelList.add(new MarkLabel());
	}

	/**
	 * Sample object handed to the decoder for tag 2 so that it builds an Action there; it is
	 * shared by all instances.
	 */
	static Action cache_action = new Action();

	public void readFrom(JceInputStream _is) {
		this.title = _is.readString(0, true);

		this.bgColor = _is.readString(1, false);

		this.action = ((Action) _is.read(cache_action, 2, false));

		this.imgUrl = _is.readString(3, false);

		this.textColor = _is.readString(4, false);

		this.markLabelList = ((ArrayList) _is.read((Object) cache_markLabelList, 5, false));

		this.subTitle = _is.readString(6, false);
	}
}
