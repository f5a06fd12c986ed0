package com.cynetor.vnticket.data
