package com.nokia.ndt.presentation.kpi
