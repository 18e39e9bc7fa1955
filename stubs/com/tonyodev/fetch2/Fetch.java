/*
 * Stand-in for Fetch 2's com.tonyodev.fetch2.Fetch (the library is not served by Maven Central): a
 * small working download manager with only what the app calls. Each request is fetched over HTTP(S)
 * with HttpURLConnection on a pool of downloadConcurrentLimit threads and written to its file.
 * Pause keeps the partial file, resume asks for the rest with a Range header (and starts over when
 * the server sends the whole body again), cancel stops, remove also forgets the request. Every
 * added listener hears of each step on the main thread.
 */
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fetch {
    private static final int RUNNING = 0, PAUSED = 1, CANCELLED = 2, REMOVED = 3, COMPLETED = 4, FAILED = 5;
    /**
     * Progress is posted at most every 500 ms, a fixed value here; Fetch takes this interval from
     * its configuration.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Requests live only in this map and are lost with the process, while Fetch keeps its
     * downloads in a database.
     */
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Fetch(configuration);
        }
    }

    private Fetch(FetchConfiguration configuration) {
        // Of the configuration, only downloadConcurrentLimit is used by this stub.
        executor = Executors.newFixedThreadPool(configuration.downloadConcurrentLimit, runnable -> {
            Thread thread = new Thread(runnable, "fetch-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /**
     * Starts the request, unless one with the same id is still running or paused: then func2 gets
     * REQUEST_WITH_ID_ALREADY_EXIST.
     */
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        Task existing = tasks.get(request.getId());
        if (existing != null && existing.isActive()) {
            post(() -> {
                if (func2 != null) {
                    func2.call(Error.REQUEST_WITH_ID_ALREADY_EXIST);
                }
            });
            return this;
        }
        final Task task = new Task(new Download(request));
        tasks.put(request.getId(), task);
        post(() -> {
            if (func != null) {
                func.call(request);
            }
            for (FetchListener listener : listeners) {
                listener.onAdded(task.download);
                // waitingOnNetwork is always false: this stub never holds a request back for a
                // network type, as Fetch can.
                listener.onQueued(task.download, false);
            }
        });
        task.start();
        return this;
    }

    public Fetch pause(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.stop(PAUSED);
        }
        return this;
    }

    public Fetch resume(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.resume();
        }
        return this;
    }

    public Fetch cancel(int id) {
        Task task = tasks.get(id);
        if (task != null) {
            task.stop(CANCELLED);
        }
        return this;
    }

    public Fetch remove(int id) {
        Task task = tasks.remove(id);
        if (task != null) {
            task.stop(REMOVED);
        }
        return this;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private class Task {
        final Download download;
        /** Held while a thread writes the file, so a resumed run waits for the stopped one. */
        private final Object fileLock = new Object();
        private int state = RUNNING;
        private int run;

        Task(Download download) {
            this.download = download;
        }

        synchronized boolean isActive() {
            return state == RUNNING || state == PAUSED;
        }

        private synchronized boolean isCurrent(int thisRun) {
            return thisRun == run && state == RUNNING;
        }

        synchronized void start() {
            state = RUNNING;
            final int thisRun = ++run;
            executor.execute(() -> transfer(thisRun));
        }

        synchronized void resume() {
            if (state != PAUSED) {
                return;
            }
            post(() -> {
                for (FetchListener listener : listeners) {
                    listener.onResumed(download);
                }
            });
            start();
        }

        synchronized void stop(final int newState) {
            if (state == newState || (state == COMPLETED && newState != REMOVED)) {
                return;
            }
            state = newState;
            post(() -> {
                for (FetchListener listener : listeners) {
                    if (newState == PAUSED) {
                        listener.onPaused(download);
                    } else if (newState == CANCELLED) {
                        listener.onCancelled(download);
                    } else {
                        listener.onRemoved(download);
                    }
                }
            });
        }

        private void transfer(int thisRun) {
            synchronized (fileLock) {
                if (!isCurrent(thisRun)) {
                    return;
                }
                post(() -> {
                    for (FetchListener listener : listeners) {
                        // No blocks and a count of one, because this stub fetches the file over a
                        // single connection; Fetch may split a download into parallel blocks and
                        // lists them here.
                        listener.onStarted(download, Collections.<DownloadBlock>emptyList(), 1);
                    }
                });
                Error error = null;
                Throwable throwable = null;
                File file = new File(download.request.file);
                // The first run writes a new file; a resumed one continues the partial file.
                long offset = thisRun > 1 && file.exists() ? file.length() : 0;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(download.request.url).openConnection();
                    for (Map.Entry<String, String> header : download.request.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (offset > 0) {
                        connection.setRequestProperty("Range", "bytes=" + offset + "-");
                    }
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        error = Error.HTTP_NOT_FOUND;
                    } else if (code >= 400) {
                        error = Error.REQUEST_NOT_SUCCESSFUL;
                    } else {
                        boolean append = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                        long length = connection.getContentLength();
                        download.downloaded = append ? offset : 0;
                        download.total = length < 0 ? -1 : download.downloaded + length;
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        long startBytes = download.downloaded;
                        long startTime = System.currentTimeMillis();
                        long lastReport = startTime;
                        try (InputStream in = connection.getInputStream();
                             OutputStream out = new FileOutputStream(file, append)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                if (!isCurrent(thisRun)) {
                                    return;
                                }
                                out.write(buffer, 0, read);
                                download.downloaded += read;
                                long now = System.currentTimeMillis();
                                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                    lastReport = now;
                                    postProgress(startBytes, now - startTime);
                                }
                            }
                        }
                        if (download.total < 0) {
                            download.total = download.downloaded;
                        }
                        postProgress(startBytes, System.currentTimeMillis() - startTime);
                    }
                } catch (IOException e) {
                    error = Error.UNKNOWN_IO_ERROR;
                    throwable = e;
                }
                synchronized (this) {
                    if (!isCurrent(thisRun)) {
                        return;
                    }
                    state = error == null ? COMPLETED : FAILED;
                }
                final Error failure = error;
                final Throwable cause = throwable;
                post(() -> {
                    for (FetchListener listener : listeners) {
                        if (failure == null) {
                            listener.onCompleted(download);
                        } else {
                            listener.onError(download, failure, cause);
                        }
                    }
                });
            }
        }

        private void postProgress(long startBytes, long elapsedMs) {
            final long bytesPerSecond = (download.downloaded - startBytes) * 1000 / Math.max(1, elapsedMs);
            final long eta = download.total > 0 && bytesPerSecond > 0
                    ? (download.total - download.downloaded) * 1000 / bytesPerSecond : -1;
            post(() -> {
                for (FetchListener listener : listeners) {
                    listener.onProgress(download, eta, bytesPerSecond);
                }
            });
        }
    }
}
