<html>
<head><title>Logging options</title></head>
<body>
<h3>Logging options</h3>
<p>Choose the level of each log; the settings are kept in logconf/weblog4j.properties.</p>
<form method="post" action="/omnidocs/changeLoggerSettings">
<table>
<tr><td>Errors (exceptionlog)</td><td><select name="exceptionlog"><option>DEBUG</option><option>INFO</option><option>WARN</option><option>ERROR</option><option>OFF</option></select></td></tr>
<tr><td>Web errors (webexceptionlog)</td><td><select name="webexceptionlog"><option>DEBUG</option><option>INFO</option><option>WARN</option><option>ERROR</option><option>OFF</option></select></td></tr>
<tr><td>DMS calls (webxmllog)</td><td><select name="webxmllog"><option>DEBUG</option><option selected>INFO</option><option>WARN</option><option>ERROR</option><option>OFF</option></select></td></tr>
<tr><td>Call times (websocketlog)</td><td><select name="websocketlog"><option>DEBUG</option><option selected>INFO</option><option>WARN</option><option>ERROR</option><option>OFF</option></select></td></tr>
<tr><td>Request parameters (paramlog)</td><td><select name="paramlog"><option>DEBUG</option><option selected>INFO</option><option>WARN</option><option>ERROR</option><option>OFF</option></select></td></tr>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
