/*
 * Reads a named template from the classpath as a UTF-8 string and loads it under a lock kept per
 * template name, so concurrent loads of one name run one at a time. The shared mapLock guards the
 * creation of those per-name locks, so two threads never make different locks for the same name.
 * Any failure is logged and yields an empty string, including a resource that cannot be found.
 */
package com.taldato.articletemplates.mustache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template loader, loads templates from package location
 */
public class ClassPathLoader extends MustacheLoader {
	
	private static final Logger log = LoggerFactory.getLogger(ClassPathLoader.class);

    /**
     * One lock per template name, created on first request; entries are never removed.
     */
    Map<String, ReentrantLock> compileLocks = Collections.synchronizedMap(new HashMap<String, ReentrantLock>());

    ReentrantLock mapLock = new ReentrantLock();
	
	public ClassPathLoader(String prefix, String ext) {
		super(prefix, ext);
	}

	@Override
	public String load(String name) {
        ReentrantLock lock;
        mapLock.lock();
        try {
            // Holding mapLock across this get-and-put makes the check-then-insert atomic.
            lock = compileLocks.get(name);
            if(lock == null){
                lock = new ReentrantLock();
                compileLocks.put(name, lock);
            }
            lock.lock();
        } finally {
            mapLock.unlock();
        }

        InputStream is = null;
		try {
			String fqn = resolveName(name);
			log.info("loading template: {}", fqn);
			is = MustacheTemplateManager.class.getResourceAsStream(fqn);
            StringBuilder inputStringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = bufferedReader.readLine();
            while(line != null){
                inputStringBuilder.append(line);
                // Every line, the last included, gets a '\n', so CRLF endings become LF and the
                // result always ends with a newline.
                inputStringBuilder.append('\n');
                line = bufferedReader.readLine();
            }
            return inputStringBuilder.toString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
            // The per-name lock is released on every path, including the success return.
            lock.unlock();
			if(is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		return "";
	}

}
