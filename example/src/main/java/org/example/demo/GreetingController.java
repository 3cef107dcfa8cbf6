/*
 * Serves GET /api/greet: both request parameters are required, and the handler echoes them back as
 * a JSON object with the keys greeting and mobile.
 */
package org.example.demo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.zenritec.core.web.remote.annotation.RemoteApiController;

@RestController
@RemoteApiController
@RequestMapping("/api")
public class GreetingController {

    @GetMapping("/greet")
    public Map<String, String> greet(@RequestParam String name, @RequestParam String mobile) {
        // LinkedHashMap keeps greeting ahead of mobile in the JSON body.
        Map<String, String> greeting = new LinkedHashMap<>();
        greeting.put("greeting", "Hello, " + name);
        greeting.put("mobile", mobile);
        return greeting;
    }
}
