package com.galsario.remote.bean;

import proguard.annotation.Keep;

/**
 * Session statistics filled by native code (JNILib.nativeGetBenchmark) by field name; the names
 * must not change. Each measure has its current value and its minimum, average and maximum.
 */
@Keep
public class BenchmarkBean {
    /** 1 LAN, 6 relay, 8 LAN over SSL. */
    public int m_conn_type;
    /** CPU load, 0..1. */
    public float m_cpu;

    public int m_fps;
    public int m_fps_min;
    public int m_fps_avg;
    public int m_fps_max;

    /** Bits per second. */
    public int m_bps;
    public int m_bps_min;
    public int m_bps_avg;
    public int m_bps_max;

    public int m_rtt;
    public int m_rtt_min;
    public int m_rtt_avg;
    public int m_rtt_max;

    public int m_ping;
    public int m_ping_min;
    public int m_ping_avg;
    public int m_ping_max;

    public int m_bandwidth;
}
