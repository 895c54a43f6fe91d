package com.telvitec.glclock.setting;

// Location search result
final class LocationResult {

  // WOEID identifier
  String woeid;
  // Full location name
  String locationName;
  String query;
}
