package com.cyvifen.android.apps;

/**
 * Block modes the app tells apart; the enum carries no behaviour of its own.
 */
public enum BlockMode {
    REGULAR, PERMANENT, KEYGUARD, DEVELOPER_MODE_ENABLED,NATIV_BEFORE_INSTALATION,HIGH_LEVEL_EXPIRED
}
