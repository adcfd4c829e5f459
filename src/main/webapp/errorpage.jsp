<html>
<head><title>Error</title></head>
<body>
<p>An error occurred while processing your request. If the problem persists, please contact the administrator.</p>
</body>
</html>
