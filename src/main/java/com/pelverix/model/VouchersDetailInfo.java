package com.pelverix.model;

public class VouchersDetailInfo {
}
