package com.welvelix.common.ad;

public interface GlobalAdListener {
}
