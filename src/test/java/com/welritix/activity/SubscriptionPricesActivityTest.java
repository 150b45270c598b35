package com.welritix.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welritix.R;
import com.welritix.ScreenDriver;

import org.junit.Test;

public class SubscriptionPricesActivityTest extends ScreenDriver {

    @Test
    public void showsThePlanPricesAndSubscribesToTheChosenOne() throws Exception {
        reply("subscription-plans/ALEVEL/", 200, "{\"subscription\":\"A-Level Subscription\",\"prices\":["
                + "{\"id\":1,\"sub_price_code\":\"AL-1M\",\"sub_duration\":\"1 Month\",\"sub_price_amount\":7000.0},"
                + "{\"id\":2,\"sub_price_code\":\"AL-1Y\",\"sub_duration\":\"1 Year\",\"sub_price_amount\":49999.6}]}");
        reply("subscriptions/", 201, "{\"subscription_code\":\"SUB-1009\"}");
        SubscriptionPricesActivity prices = launch(SubscriptionPricesActivity.class, extras("SUBSCRIPTIONTYPECODE", "ALEVEL"));

        assertEquals("A-Level Subscription", text(prices.getWindow().getDecorView(), R.id.subscription_title));
        assertEquals("1 Month - 7,000 TZS", text(row(prices, 0), R.id.title));
        assertEquals("1 Year - 50,000 TZS", text(row(prices, 1), R.id.title));

        row(prices, 1).findViewById(R.id.rl_message_container).performClick();
        settle();
        assertEquals("sub_price_code=AL-1Y", requests("subscriptions/").get(0).getBody().readUtf8());
        Intent detail = nextStarted(prices);
        assertEquals(SubscriptionDetailedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SUB-1009", detail.getStringExtra("SUBSCRIPTIONCODE"));
    }
}
