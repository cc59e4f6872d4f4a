package com.lp.channel.china.pay
