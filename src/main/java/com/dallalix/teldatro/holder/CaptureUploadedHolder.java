package com.dallalix.teldatro.holder;

/**
 * Posted when the manual capture task screen closes after uploads started; carries no data.
 */
public class CaptureUploadedHolder {
}
