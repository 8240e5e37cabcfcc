package net.galnorio.janetter.android.model.profile;

import com.google.gson.annotations.SerializedName;

/**
 * A location given either by coordinates or by a place name
 * 
 */
public class GeoLocation2 {
	@SerializedName("latitude")
	private double latitude;

	@SerializedName("longitude")
	private double longitude;

	@SerializedName("place")
	private String place;

	/**
	 * True only for the coordinate constructor; setPlace does not change it.
	 */
	@SerializedName("coordinates")
	private boolean coordinatesEnabled;

	/**
	 * Construct a GeoLocation with coordinates
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public GeoLocation2(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.place = null;
		coordinatesEnabled = true;
	}

	/**
	 * Construct a GeoLocation without coordinates
	 * 
	 * @param placeName
	 */
	public GeoLocation2(String placeName) {
		// -1.0 is only a filler and is also a real point, so check isCoordinatesEnabled before
		// reading the coordinates.
		this.latitude = -1.0d;
		this.longitude = -1.0d;
		this.place = placeName;
		coordinatesEnabled = false;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Get the place name
	 * 
	 * @return place name
	 */
	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public boolean isCoordinatesEnabled() {
		return coordinatesEnabled;
	}

}
