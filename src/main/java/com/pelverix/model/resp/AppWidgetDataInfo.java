package com.pelverix.model.resp;

public class AppWidgetDataInfo {
}
