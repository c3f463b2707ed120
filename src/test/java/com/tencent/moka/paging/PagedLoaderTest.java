package com.tencent.moka.paging;

import static com.tencent.moka.component.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A list's first request, sent from the cache load's thread, may be answered before its id is handed back (a refused
 * connection on a busy machine); the answer must still clear it, or the error tip's retry sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedLoaderTest {

    /** Answers each request with a network error on another thread, before its id is handed back if it can. */
    static class RefusedLoader extends PagedLoader<String> {
        final AtomicInteger requests = new AtomicInteger();
        final AtomicInteger answers = new AtomicInteger();
        final AtomicBoolean handedBack = new AtomicBoolean();

        private Object send() {
            int id = requests.incrementAndGet();
            Thread answer = new Thread(() -> {
                onResult(id, -824, null, null);
                answers.incrementAndGet();
            });
            answer.start();
            try {
                answer.join(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            handedBack.set(true);
            return id;
        }

        @Override
        protected Object createCacheHolder() {
            return send();
        }

        @Override
        protected Object createDataSource() {
            return send();
        }

        @Override
        protected void writeCache(Object cacheHolder) {
        }

        @Override
        protected int getResultCode(JceStruct response) {
            return 0;
        }

        @Override
        protected ArrayList<String> getItems(JceStruct response, boolean fromCache) {
            return new ArrayList<>();
        }

        @Override
        protected boolean hasMore(JceStruct response) {
            return true;
        }

        @Override
        protected String getPageContext(JceStruct response) {
            return "";
        }
    }

    @Test
    public void aRetryAfterAnEarlyAnswerSendsAgain() throws Exception {
        RefusedLoader loader = new RefusedLoader();
        loader.loadCacheAsync();
        waitFor(() -> loader.answers.get() == 1 && loader.handedBack.get());

        loader.ensureCacheHolder();
        assertEquals("the retry sends", 2, loader.requests.get());
    }
}
