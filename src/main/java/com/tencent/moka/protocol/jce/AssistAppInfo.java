/*
 * Describes one target app as a JCE record of seven strings, named for a package, a service and an
 * activity component with their schemes, and an action and a category. Tags 0 and 1 are written
 * unconditionally and read as required. Tags 2 to 6 are written only when non-null and read as
 * optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class AssistAppInfo extends JceStruct {
	public String appPackageName = "";
	public String serviceComponent = "";
	public String serviceScheme = "";
	public String activityComponent = "";
	public String activityScheme = "";
	public String action = "";
	public String category = "";

	public AssistAppInfo() {
	}

	public AssistAppInfo(String appPackageName, String serviceComponent,
			String serviceScheme, String activityComponent,
			String activityScheme, String action, String category) {
		this.appPackageName = appPackageName;
		this.serviceComponent = serviceComponent;
		this.serviceScheme = serviceScheme;
		this.activityComponent = activityComponent;
		this.activityScheme = activityScheme;
		this.action = action;
		this.category = category;
	}

	/**
	 * The first two strings carry no guard, so they must be non-null when writeTo runs.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.appPackageName, 0);
		_os.write(this.serviceComponent, 1);
		if (this.serviceScheme != null) {
			_os.write(this.serviceScheme, 2);
		}
		if (this.activityComponent != null) {
			_os.write(this.activityComponent, 3);
		}
		if (this.activityScheme != null) {
			_os.write(this.activityScheme, 4);
		}
		if (this.action != null) {
			_os.write(this.action, 5);
		}
		if (this.category != null) {
			_os.write(this.category, 6);
		}
	}

	public void readFrom(JceInputStream _is) {
		this.appPackageName = _is.readString(0, true);

		this.serviceComponent = _is.readString(1, true);

		// Optional string reads take no fallback argument, so after an absent tag the field's
		// value comes from readString itself rather than from the "" initializer.
		this.serviceScheme = _is.readString(2, false);

		this.activityComponent = _is.readString(3, false);

		this.activityScheme = _is.readString(4, false);

		this.action = _is.readString(5, false);

		this.category = _is.readString(6, false);
	}
}
