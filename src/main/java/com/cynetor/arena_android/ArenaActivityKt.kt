package com.cynetor.arena_android
