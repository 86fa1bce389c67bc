/*
 * Holds one reported symptom, which may be tied to a coordinate and its id. getJSON builds the
 * object that Consultation.getParams places into the "symptoms" array.
 */
package in.torvarex.thegooddoctor_doctorapp.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultSymptom implements Serializable {

	@SerializedName("symptom_id")
	String symptomId;
	String symptom;
	@SerializedName("coordinate_id")
	String coordinateId;
	String coordinate;

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public void setSymptomId(String symptomId) {
		this.symptomId = symptomId;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	/**
	 * Writes the coordinateId field, which Gson reads from and getJSON writes to under
	 * "coordinate_id".
	 */
	public void setCoordinate_id(String coordinate_id) {
		this.coordinateId = coordinate_id;
	}

	public String getSymptom() {
		return symptom;
	}

	public String getSymptomId() {
		return symptomId;
	}

	public String getCoordinate() {
		return coordinate;
	}

	public String getCoordinate_id() {
		return coordinateId;
	}

	/**
	 * "symptom" is always put. "symptom_id", "coordinate" and "coordinate_id" are added only when
	 * they are non-null, so a symptom typed as free text can go out as just {"symptom": "..."}.
	 */
	public JSONObject getJSON(){
		JSONObject obj = new JSONObject();
		try {
			obj.put("symptom", getSymptom());
			if(getSymptomId() != null)
				obj.put("symptom_id", getSymptomId());
			if(getCoordinate() != null)
				obj.put("coordinate", getCoordinate());
			if(getCoordinate_id() != null)
				obj.put("coordinate_id", getCoordinate_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return obj;
	}

}
