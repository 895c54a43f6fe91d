package com.telvitec.glclock.setting;

// Location search result
final class LocationResult {

  // WOEID identifier
  String woeid;
  // Full location name
  String locationName;
  String query;

  private LocationResult() {}

  /**
   * The byte argument is ignored; it only reaches the private constructor.
   */
  LocationResult(byte unused) {
    this();
  }
}
