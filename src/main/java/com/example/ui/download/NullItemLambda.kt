package com.example.ui.download
