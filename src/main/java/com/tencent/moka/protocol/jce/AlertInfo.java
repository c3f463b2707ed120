/*
 * Describes an alert with a message, two button titles, two optional Actions and an image URL as a
 * JCE record. The message and both titles (tags 0 to 2) are written without null checks and read
 * as required, so they must not be null when writeTo runs. The remaining fields are optional on
 * both sides.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AlertInfo extends JceStruct {
	public String message = "";
	public String leftTitle = "";
	public String rightTitle = "";
	public Action leftAction = null;
	public Action rightAction = null;
	public String imageUrl = "";

	public AlertInfo() {
	}

	public AlertInfo(String message, String leftTitle, String rightTitle,
			Action leftAction, Action rightAction, String imageUrl) {
		this.message = message;
		this.leftTitle = leftTitle;
		this.rightTitle = rightTitle;
		this.leftAction = leftAction;
		this.rightAction = rightAction;
		this.imageUrl = imageUrl;
	}

	public void writeTo(JceOutputStream _os) {
		_os.write(this.message, 0);
		_os.write(this.leftTitle, 1);
		_os.write(this.rightTitle, 2);
		if (this.leftAction != null) {
			_os.write(this.leftAction, 3);
		}
		if (this.rightAction != null) {
			_os.write(this.rightAction, 4);
		}
		if (this.imageUrl != null) {
			_os.write(this.imageUrl, 5);
		}
	}

	/**
	 * Separate static samples for tags 3 and 4 let the decoder build an Action for each button;
	 * both are shared by all instances.
	 */
	static Action cache_leftAction = new Action();

	static Action cache_rightAction = new Action();

	public void readFrom(JceInputStream _is) {
		this.message = _is.readString(0, true);

		this.leftTitle = _is.readString(1, true);

		this.rightTitle = _is.readString(2, true);

		this.leftAction = ((Action) _is.read(cache_leftAction, 3, false));

		this.rightAction = ((Action) _is.read(cache_rightAction, 4, false));

		this.imageUrl = _is.readString(5, false);
	}
}
