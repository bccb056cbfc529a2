package com.mirelix.bustrack.driver;

// Nothing of this code module is called by the tracking service.
public class routeselectionfunctions {
}
