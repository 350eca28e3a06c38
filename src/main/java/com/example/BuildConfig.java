package com.example;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.aistudio.moviebox.stream";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 24;

  public static final String VERSION_NAME = "2.0.1.2.2";

  // Fields from build type: release
  public static final String API_BASE_URL = "https://api.streamservice.example";

  public static final String CLOUDFLARE_WORKER_URL = "https://api.streamservice.example";

  public static final String FALLBACK_WORKER_URL = "https://user-api.fallback-worker.example";

  public static final String GEMINI_API_KEY = "MY_GEMINI_API_KEY";

  public static final String RUSTBOX_API_BASE = "https://backend.example";

  public static final String SUPABASE_URL = "https://config.supabase.example";

  public static final String SUPABASE_KEY = "MY_SUPABASE_KEY";
}
