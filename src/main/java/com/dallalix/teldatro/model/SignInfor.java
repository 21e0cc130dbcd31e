package com.dallalix.teldatro.model;

/**
 * 签到记录 (parsed into a list; no field is read yet)
 */
public class SignInfor {
}
