package com.velrono.res;

public final class AppResources {
}
