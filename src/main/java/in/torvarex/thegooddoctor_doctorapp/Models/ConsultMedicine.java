/*
 * Holds one medicine line of a consultation. Gson fills it from server JSON using the
 * SerializedName keys, and the setters let the app fill or edit it. getJSON turns it into an
 * org.json object, and Consultation.getParams collects one such object per medicine into its
 * "medicines" array. No field has a default, so any field the caller never sets stays null and is
 * left out of the JSON.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultMedicine implements Serializable{

	/**
	 * When Gson reads JSON, it takes this value from any of "brandName", "brand_name" or "name".
	 * getJSON always writes it back under "brand_name".
	 */
	@SerializedName(value = "brandName", alternate = {"brand_name", "name"})
	String brandName;
	@SerializedName("brand_id")
	String brandId;
	@SerializedName("generic_name")
	String genericName;
	@SerializedName("generic_id")
	String genericId;
	String form;
	String strength;
	String frequency;
	/**
	 * The four time-of-day slots are free strings with no parsing or checks here. getJSON sends
	 * them under keys that match their names.
	 */
	String morning;
	String afternoon;
	String evening;
	String night;
	String duration;
	String instruction;
	/**
	 * There is no setter for id, and getJSON leaves it out, so it is only ever filled by
	 * deserialization and read back through getId.
	 */
	int id;

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public void setGenericName(String genericName) {
		this.genericName = genericName;
	}

	public void setGenericId(String genericId) {
		this.genericId = genericId;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setMorning(String morning) {
		this.morning = morning;
	}

	public void setAfternoon(String afternoon) {
		this.afternoon = afternoon;
	}

	public void setEvening(String evening) {
		this.evening = evening;
	}

	public void setNight(String night) {
		this.night = night;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public int getId() {
		return id;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getBrandId() {
		return brandId;
	}

	public String getGenericName() {
		return genericName;
	}

	public String getGenericId() {
		return genericId;
	}

	public String getForm() {
		return form;
	}

	public String getStrength() {
		return strength;
	}

	public String getFrequency() {
		return frequency;
	}

	public String getMorning() {
		return morning;
	}

	public String getAfternoon() {
		return afternoon;
	}

	public String getEvening() {
		return evening;
	}

	public String getNight() {
		return night;
	}

	public String getDuration() {
		return duration;
	}

	public String getInstruction() {
		return instruction;
	}

	/**
	 * Writes snake_case keys that match the SerializedName keys, except brandName goes out as
	 * "brand_name". Android's JSONObject.put drops the key when the value is null, so each null
	 * field has no key at all instead of a JSON null. The two ids are checked explicitly before
	 * they are put.
	 */
	public JSONObject getJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("brand_name", getBrandName());
			obj.put("generic_name", getGenericName());
			if (getBrandId() != null)
				obj.put("brand_id", getBrandId());
			if (getGenericId() != null)
				obj.put("generic_id", getGenericId());
			obj.put("form", getForm());
			obj.put("strength", getStrength());
			obj.put("frequency", getFrequency());
			obj.put("morning", getMorning());
			obj.put("afternoon", getAfternoon());
			obj.put("evening", getEvening());
			obj.put("night", getNight());
			obj.put("duration", getDuration());
			obj.put("instruction", getInstruction());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

}
