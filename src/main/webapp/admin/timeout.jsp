<html>
<head><title>Session expired</title></head>
<body>
<p>Your administration session has expired. Please log in again.</p>
</body>
</html>
