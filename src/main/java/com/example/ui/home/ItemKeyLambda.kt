package com.example.ui.home
