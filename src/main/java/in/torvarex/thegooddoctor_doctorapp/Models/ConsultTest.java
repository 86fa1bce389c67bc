/*
 * Holds one test entry and its reason. getJSON emits them under "mtest" and "reason" for the
 * "mtests" array built in Consultation.getParams.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultTest implements Serializable{

	String mtest;
	String reason;

	public void setMtest(String mtest) {
		this.mtest = mtest;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getMtest() {
		return mtest;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * A null mtest or reason produces no key, because put drops null values.
	 */
	public JSONObject getJSON(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("mtest", getMtest());
			obj.put("reason", getReason());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
