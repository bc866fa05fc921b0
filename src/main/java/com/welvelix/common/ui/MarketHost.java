package com.welvelix.common.ui;

public class MarketHost {
    public enum PromotionUrlType {
        /**
         * Market 格式，例如 market://details?id=com.example.app
         */
        Market,

        /**
         * Google Play 格式，例如 https://play.google.com/store/apps/details?id=com.example.app
         */
        GooglePlay,

        /**
         * 未知格式，主要是其他网址
         */
        Unknown
    }
}
